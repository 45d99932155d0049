/*
 * Names the two asset groups a project keeps: Images and Icons.
 */
package io.zaltabex.domain.asset.model

enum class AssetCollection { Images, Icons }
