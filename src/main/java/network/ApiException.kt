package network

/** A server error with its API error code (-1 when unknown) and optional detail text. */
class ApiException(val errorCode: Int, val detail: String? = null) : Exception(detail ?: "API error $errorCode")
