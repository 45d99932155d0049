package io.zaltabex.domain.model.useroperation

/**
 * The edits made in this session, oldest first; its size tells how far the project has moved
 * since a point such as the last commit.
 */
object OperationHistory {
    val operationList: MutableList<Any> = mutableListOf()
}
