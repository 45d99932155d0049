/*
 * Builds a GitConfig from five stored string entries read through GitLocalDataSource, and writes
 * single entries back under a caller-given key.
 */
package io.zaltabex.data.git.repository

import io.zaltabex.data.git.source.local.GitLocalDataSource
import io.zaltabex.domain.git.interfaces.IGitConfigRepository
import io.zaltabex.domain.git.model.GitConfig

class GitConfigRepositoryImpl(
    private val dataSource: GitLocalDataSource
) : IGitConfigRepository {

    /**
     * A missing key becomes an empty string, so no field is ever null; the five reads run one
     * after another in argument order.
     */
    override suspend fun loadConfig(): GitConfig {
        return GitConfig(
            authorName = dataSource.getString("git_author_name") ?: "",
            authorEmail = dataSource.getString("git_author_email") ?: "",
            githubToken = dataSource.getString("github_token") ?: "",
            gitLabToken = dataSource.getString("gitlab_token") ?: "",
            remoteUrl = dataSource.getString("git_remote_url") ?: ""
        )
    }

    /**
     * Stores under any key as given; it does not check that the key is one of the five that
     * loadConfig reads.
     */
    override suspend fun saveConfig(key: String, value: String) {
        dataSource.putString(key, value)
    }
}
