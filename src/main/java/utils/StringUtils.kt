package utils

object StringUtils {
    @JvmStatic
    fun isNotEmpty(s: String?): Boolean = !s.isNullOrEmpty()
}
