/*
 * Models a load state: loading, an error carrying its message, or success carrying data.
 */
package garrorix.core.helper

sealed class Result {
    object Loading: Result()
    data class Error(val errorMessage: String) : Result()
    data class Success<out T>(val data: T) : Result()
}
