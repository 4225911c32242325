/*
 * Runs a remote style-transfer algorithm on a local image through the Algorithmia client on the IO
 * dispatcher, and returns the output bytes or an error message as a Result. The upload file names
 * and the last image id stay in fields between calls, so repeating an image id reuses the earlier
 * upload. The repository also passes through the DAO's effect list and unlocks effects in batches,
 * keeping its progress in AppPref.
 */
package garrorix.artistic.magic.filters.repository

import androidx.lifecycle.LiveData
import garrorix.artistic.magic.filters.db.EffectDao
import garrorix.artistic.magic.filters.model.ValteZoRequest
import garrorix.artistic.magic.filters.model.Effect
import garrorix.artistic.magic.filters.sharedpref.AppPref
import garrorix.core.helper.Result
import com.algorithmia.Algorithmia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.TimeUnit

class ValteZoRepository(private val effectDao: EffectDao) {

    /**
     * Applied to every algorithm call: 300 seconds.
     */
    private val timeoutSeconds: Long = 300

    /**
     * Input and output share this directory and are kept apart only by the _input and _output name
     * suffixes.
     */
    private val uploadDirectory = "data://.algo/deeplearning/ValteZo/temp"
    private val outputDirectory = "data://.algo/deeplearning/ValteZo/temp"

    private val algorithmId = "algo://deeplearning/ValteZo/0.6.0"

    /**
     * -1 marks that no call has recorded an image yet.
     */
    private var lastImageId: Long = -1

    /**
     * Set only by the upload branch, then read again by later calls that reuse that upload.
     */
    private lateinit var uniqueFileName: String
    private lateinit var inputFileName: String
    private lateinit var outputFileName: String

    suspend fun applyFilter(file: File, style: String, imageId: Long): Result {
        return withContext(Dispatchers.IO) {
            try {
                val client = Algorithmia.client("YOUR_ALGORITHMIA_API_KEY")

                // Reuses the image uploaded by an earlier call when the image id repeats. Because
                // lastImageId starts at -1, a first call with any other id takes the upload
                // branch.
                val response = if (lastImageId == imageId) {
                    val algo = client.algo(algorithmId).setTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    algo.pipe(
                        ValteZoRequest(
                            listOf("$uploadDirectory/$inputFileName"),
                            listOf("$outputDirectory/$outputFileName"),
                            style
                        )
                    )
                } else {
                    // The random UUID gives each upload a distinct name; for example, photo.png
                    // becomes photo_<uuid>_input.jpg and photo_<uuid>_output.jpg.
                    uniqueFileName =
                        "${file.nameWithoutExtension}_${UUID.randomUUID()}"
                    inputFileName = "${uniqueFileName}_input.jpg"
                    outputFileName = "${uniqueFileName}_output.jpg"

                    client.dir(uploadDirectory).file(inputFileName).put(file)

                    val algo = client.algo(algorithmId).setTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    algo.pipe(
                        ValteZoRequest(
                            listOf("$uploadDirectory/$inputFileName"),
                            listOf("$outputDirectory/$outputFileName"),
                            style
                        )
                    )
                }

                // Recorded even when the algorithm reports failure, so a retry with the same id
                // skips the upload; an exception thrown earlier leaves the old id in place.
                lastImageId = imageId

                // Check if algo was successfully applied
                if (response.isSuccess) {
                    // Get the output file
                    val outputFile = client.dir(outputDirectory).file(outputFileName)

                    // Get the byte array
                    val byteArray = outputFile.bytes

                    return@withContext Result.Success(byteArray)
                } else {
                    // The error carries the algorithm response's own text.
                    return@withContext Result.Error(response.asString())
                }
            } catch (e: Exception) {
                // Every exception, including a failed upload, becomes this fixed message, and the
                // exception itself is dropped.
                return@withContext Result.Error("Error applying effect. Please try again.")
            }
        }
    }

    fun getEffectList(): LiveData<List<Effect>> {
        return effectDao.getAllEffects()
    }

    suspend fun unlockEffects() {
        return withContext(Dispatchers.IO) {
            val unlockIds = ArrayList<Int>()
            val unlockMaxItem = AppPref.lastUnlockIndex

            // With lastUnlockIndex 10, ids 11 to 15 are unlocked; from 36 upward only the next
            // single id is added.
            if (unlockMaxItem < 36) {
                unlockIds.add(unlockMaxItem + 1)
                unlockIds.add(unlockMaxItem + 2)
                unlockIds.add(unlockMaxItem + 3)
                unlockIds.add(unlockMaxItem + 4)
                unlockIds.add(unlockMaxItem + 5)
            } else {
                unlockIds.add(unlockMaxItem + 1)
            }

            effectDao.unlockEffects(unlockIds, true)

            // The stored index moves forward by 5 in both branches.
            AppPref.lastUnlockIndex = unlockMaxItem + 5
        }
    }

}
