package io.zaltabex.network.domain

/** An HTTP answer outside 2xx from a Google API; [code] is its status. */
class HttpException(val code: Int, message: String) : Exception(message)
