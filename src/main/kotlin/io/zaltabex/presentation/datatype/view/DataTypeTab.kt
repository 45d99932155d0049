/*
 * Two tab choices: one for data types, one for enums.
 */
package io.zaltabex.presentation.datatype.view

enum class DataTypeTab {
  DataType,
  Enum,
}
