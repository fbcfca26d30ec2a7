/*
 * Completes a widget to-do item against a remote HTTP API and records the outcome per owner and
 * item. completeTodo reads the widget state and credentials under the file store lock. It then
 * either only resyncs the snapshot (on refresh, an "unconfirmed" notice or a version mismatch) or
 * posts the completion through completeRemote. Each request started for one call draws on a shared
 * 6000 ms budget measured from startedAt. pendingKeys marks in-flight items, and listeners are
 * notified when a call starts, during progress and once more when it ends.
 */
package app.widget

import android.content.Context
import android.content.Intent
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

internal object TodoWidgetSync {
    /**
     * One shared thread runs the disconnect tasks scheduled by request; each task is cancelled
     * once its request finishes.
     */
    val timeoutExecutor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { Thread(it, "todo-widget-network-timeout") }
    // Keys of the form "owner:id" for completions currently in flight
    @JvmField
    val pendingKeys = ConcurrentHashMap.newKeySet<String>()
    /**
     * Called after each broadcast in notifyWidgetChanged; while null, only the broadcast is sent.
     */
    @JvmField
    var changeListener: (() -> Unit)? = null

    fun notifyWidgetChanged(context: Context) {
        // setPackage limits delivery of the broadcast to receivers in this app's own package.
        context.sendBroadcast(Intent("com.calrevan.reminder.TODO_WIDGET_CHANGED").setPackage(context.packageName))
        changeListener?.invoke()
    }

    /**
     * Blocks the calling thread while requests run, and calls made for one completion share one
     * 6000 ms budget. A failure before the state is read leaves generation null, so an auth
     * failure at that point does not clear credentials.
     */
    @JvmStatic
    fun completeTodo(context: Context, owner: String, id: Long, version: Long, refresh: Boolean) {
        val key = "$owner:$id"
        // A second call for the same owner and id returns here before the try block, so it neither
        // notifies nor touches the first call's key.
        if (!pendingKeys.add(key)) return
        val startedAt = System.nanoTime()
        var generation: Long? = null
        notifyWidgetChanged(context)
        try {
            // The task result is cast to a pair of widget and credentials objects; a failed cast
            // is caught below and recorded as "unconfirmed".
            val firstState = WidgetHelper.fileStore.locked(context, WidgetStateTask(context, owner, 3)) as Pair<*, *>
            val currentWidget = firstState.first as JSONObject
            val currentCredentials = firstState.second as JSONObject
            generation = currentCredentials.getLong("generation")
            // Refresh only resyncs the snapshot; the finally block still clears the pending key
            // and notifies.
            if (refresh) {
                syncSnapshot(context, currentWidget, currentCredentials, startedAt)
                notifyWidgetChanged(context)
                return
            }
            val notice = currentWidget.optJSONObject("notice")?.optString(id.toString())
            if (notice == "unconfirmed") {
                syncSnapshot(context, currentWidget, currentCredentials, startedAt)
                notifyWidgetChanged(context)
                return
            }
            val completionItem = findItem(currentWidget, id)
            // Example: the snapshot holds version 4 and the caller passes 3, so the snapshot is
            // resynced and the item is marked "changed" without posting.
            if (completionItem == null || completionItem.getLong("version") != version) {
                syncSnapshot(context, currentWidget, currentCredentials, startedAt)
                WidgetHelper.fileStore.updateTask(context, owner, id, "changed")
                notifyWidgetChanged(context)
                return
            }
            completeRemote(context, owner, id, version, currentWidget, currentCredentials, startedAt)
        } catch (error: Exception) {
            // Only these two exception messages map to specific statuses. Any other exception,
            // including require failures, JSON errors and timeouts, becomes "unconfirmed".
            val status = when (error.message) {
                "TODO_WIDGET_AUTH_REQUIRED" -> "auth"
                "TODO_WIDGET_LOCKED" -> "locked"
                else -> "unconfirmed"
            }
            // Copied to a val so the nullable var can be checked and used as a Long.
            val authGeneration = generation
            if (status == "auth" && authGeneration != null) {
                WidgetHelper.fileStore.locked(context, ClearCredentialsTask(context, owner, authGeneration))
            }
            WidgetHelper.fileStore.updateTask(context, owner, id, status)
        } finally {
            // The key is removed before the final notification, so listeners that call isPending
            // see the item as no longer pending.
            pendingKeys.remove(key)
            WidgetHelper.fileStore.clearOwner(context, owner)
            notifyWidgetChanged(context)
        }
    }

    /**
     * Builds the key in the same "owner:id" form that completeTodo adds.
     */
    @JvmStatic
    fun isPending(id: Long, owner: String): Boolean = pendingKeys.contains("$owner:$id")

    private fun completeRemote(context: Context, owner: String, id: Long, version: Long, currentWidget: JSONObject, currentCredentials: JSONObject, startedAt: Long) {
        val http = request(currentWidget, currentCredentials, "/api/v1/widget-runtime/todos/$id/complete", JSONObject().put("expectedVersion", version), startedAt)
        val body = http.second
        if (http.first == 200) {
            val data = body.getJSONObject("data")
            // A mismatched or negative response fails require; completeTodo then records it as
            // "unconfirmed".
            require(data.getBoolean("completed") && data.getString("id").toLong() == id)
            WidgetHelper.fileStore.updateRevision(context, owner, id, data.getLong("version"))
            notifyWidgetChanged(context)
            // Example: if 5700 ms of the budget are used, 300 ms remain, so the follow-up snapshot
            // refresh is skipped.
            val remaining = remainingTimeout(startedAt)
            // Refresh the snapshot only if enough of the time budget is left; failures are ignored
            if (remaining > 500) {
                runCatching {
                    val nextState = WidgetHelper.fileStore.locked(context, WidgetStateTask(context, owner, 3)) as Pair<*, *>
                    syncSnapshot(context, nextState.first as JSONObject, nextState.second as JSONObject, startedAt)
                }
            }
            return
        }
        if (http.first == 409 || body.optString("errorCode") == "TODO_NOT_FOUND") {
            syncSnapshot(context, currentWidget, currentCredentials, startedAt)
            WidgetHelper.fileStore.updateTask(context, owner, id, "changed")
            return
        }
        if (http.first == 401 || http.first == 403) {
            WidgetHelper.fileStore.locked(context, ClearCredentialsTask(context, owner, currentCredentials.getLong("generation")))
        }
        // Example: 401 gives "auth", 503 gives "unconfirmed", 400 gives "failed"; redirects are
        // not followed, so a 3xx status also gives "failed".
        val status = if (http.first == 401 || http.first == 403) "auth" else if (http.first >= 500) "unconfirmed" else "failed"
        WidgetHelper.fileStore.updateTask(context, owner, id, status)
    }

    private fun findItem(widget: JSONObject, taskId: Long): JSONObject? {
        // Returns null when there is no snapshot or items array; ids are stored as strings and
        // parsed for the comparison.
        val items = widget.optJSONObject("snapshot")?.optJSONArray("items") ?: return null
        val list = (0 until items.length()).map { index -> items.getJSONObject(index) }
        return list.firstOrNull { item -> item.getString("id").toLong() == taskId }
    }

    fun syncSnapshot(context: Context, currentWidget: JSONObject, currentCredentials: JSONObject, startedAt: Long) {
        val http = request(currentWidget, currentCredentials, "/api/v1/widget-runtime/todos/snapshot", null, startedAt)
        // This message is what completeTodo maps to "auth"; any other non-200 status fails require
        // and ends as "unconfirmed".
        if (http.first == 401 || http.first == 403) throw IllegalStateException("TODO_WIDGET_AUTH_REQUIRED")
        require(http.first == 200)
        val taskOwner = currentWidget.getString("owner")
        // The owner and revision are read from the widget state taken before the request, not from
        // the response.
        val taskRevision = currentWidget.getLong("revision")
        WidgetHelper.fileStore.saveTaskSnapshot(taskRevision, context, taskOwner, http.second.getJSONObject("data"))
    }

    fun request(widget: JSONObject, credentials: JSONObject, path: String, body: JSONObject?, startedAt: Long): Pair<Int, JSONObject> {
        val timeoutMs = remainingTimeout(startedAt)
        // Throws once the budget is used up, so later calls in the same completion fail instead of
        // waiting.
        require(timeoutMs > 0)
        val origin = widget.getString("baseUrl").trimEnd('/')
        val connection = URL("$origin${path}").openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        connection.connectTimeout = timeoutMs
        connection.readTimeout = timeoutMs
        connection.setRequestProperty("Authorization", "Bearer " + credentials.getString("token"))
        connection.setRequestProperty("Accept", "application/json")
        val headers = credentials.getJSONObject("headers")
        // These are set after Authorization and Accept, so a header with the same name replaces
        // those values.
        headers.keys().forEach { key -> connection.setRequestProperty(key, headers.getString(key)) }
        // Aborts the connection once the time budget is used up
        val disconnectTask = timeoutExecutor.schedule(Runnable { connection.disconnect() }, timeoutMs.toLong(), TimeUnit.MILLISECONDS)
        try {
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { output -> output.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            // Recomputed after the body is written; the minimum of 1 avoids 0, which
            // HttpURLConnection treats as no timeout.
            connection.readTimeout = remainingTimeout(startedAt).coerceAtLeast(1)
            val code = connection.responseCode
            // errorStream can be null, and an empty body parses to an empty object; a non-JSON
            // body throws.
            val text = (if (code in 200..299) connection.inputStream else connection.errorStream)?.bufferedReader(Charsets.UTF_8)?.use { reader -> reader.readText() }
            val parsed = if (text.isNullOrEmpty()) JSONObject() else JSONObject(text)
            return Pair(code, parsed)
        } finally {
            // cancel(false) does not interrupt a disconnect that is already running; the
            // connection is closed here in every case.
            disconnectTask.cancel(false)
            connection.disconnect()
        }
    }

    // Milliseconds left of the 6000 ms budget that began at startedAt
    fun remainingTimeout(startedAt: Long): Int = (6000 - ((System.nanoTime() - startedAt) / 1_000_000)).toInt()
}
