// Stand-in server: a small Realtime relay for live cursors and content sync. It speaks just enough of
// the Phoenix channel protocol over a websocket (join, leave, heartbeat, broadcast) to pass each
// broadcast to the other members of its topic. In memory, loopback only; no database, no auth.
package io.zaltabex.stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.booleanOrNull
import java.io.DataInputStream
import java.io.EOFException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.concurrent.thread

/**
 * `/realtime/v1/api/broadcast/...` passes a broadcast sent over HTTP to the topic's members.
 * `/realtime/v1/websocket` is where the client opens its websocket. The plain HTTP server can't switch
 * a connection to a websocket, so this route redirects the upgrade request (path and query kept) to the
 * relay's own loopback port, which the client follows.
 */
fun realtimeRoutes() = listOf(
    // A broadcast sent before its channel has joined goes by HTTP:
    // POST /realtime/v1/api/broadcast/<topic>/events/<event> with the payload as the body.
    Route("/realtime/v1/api/broadcast/") { exchange ->
        val (topic, event) = exchange.requestURI.path.removePrefix("/realtime/v1/api/broadcast/").split("/events/", limit = 2) + ""
        RealtimeRelay.deliver("realtime:$topic", event, exchange.requestBody.readBytes(), from = null)
        exchange.respond(202, "")
    },
    Route("/realtime/") { exchange ->
        val query = exchange.requestURI.rawQuery?.let { "?$it" }.orEmpty()
        exchange.responseHeaders.add("Location", "http://127.0.0.1:${RealtimeRelay.port}${exchange.requestURI.rawPath}$query")
        exchange.respond(307, "")
    },
)

/** The websocket side: one relay per process, started on first use. */
object RealtimeRelay {
    private val server: ServerSocket by lazy {
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).also { socket ->
            thread(isDaemon = true, name = "realtime-relay") {
                while (!socket.isClosed) {
                    val client = runCatching { socket.accept() }.getOrNull() ?: break
                    thread(isDaemon = true, name = "realtime-relay-conn") { Connection(client).run() }
                }
            }
        }
    }

    /** The loopback port the relay listens on. */
    val port: Int get() = server.localPort

    /** Topic name to the members that joined it. */
    private val topics = ConcurrentHashMap<String, MutableSet<Member>>()

    /** Prints every frame in and out when `stub.realtime.log` is true. */
    private val log = System.getProperty("stub.realtime.log") == "true"

    /** One joined channel of a connection; [self] asks for its own broadcasts back, [ack] for a reply. */
    private class Member(val connection: Connection, val joinRef: String?, val self: Boolean, val ack: Boolean)

    /** A Phoenix message: in protocol 2.0.0 a JSON array, in 1.0.0 a JSON object. */
    private class Message(val joinRef: String?, val ref: String?, val topic: String, val event: String, val payload: JsonElement)

    private class Connection(private val socket: Socket) {
        private val input = DataInputStream(socket.getInputStream().buffered())
        private val output: OutputStream = socket.getOutputStream()
        var arrayFormat = true

        fun run() {
            try {
                if (!handshake()) return
                readFrames()
            } catch (_: Exception) {
                // The client went away; its memberships are dropped below.
            } finally {
                topics.values.forEach { members -> members.removeIf { it.connection === this } }
                runCatching { socket.close() }
            }
        }

        private fun handshake(): Boolean {
            val lines = generateSequence { readLine() }.takeWhile { it.isNotEmpty() }.toList()
            val requestLine = lines.firstOrNull() ?: return false
            val headers = lines.drop(1).associate { line ->
                line.substringBefore(":").trim().lowercase() to line.substringAfter(":").trim()
            }
            arrayFormat = !requestLine.contains("vsn=1.0.0")
            val key = headers["sec-websocket-key"]
            if (key == null) {
                output.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
                return false
            }
            val accept = Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray())
            )
            output.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: $accept\r\n\r\n".toByteArray())
            output.flush()
            return true
        }

        /** One header line, read byte by byte so no frame bytes are taken with it. */
        private fun readLine(): String? {
            val line = StringBuilder()
            while (true) {
                val b = input.read()
                if (b < 0) return if (line.isEmpty()) null else line.toString()
                if (b == '\n'.code) return line.toString().trimEnd('\r')
                line.append(b.toChar())
            }
        }

        private fun readFrames() {
            var message = java.io.ByteArrayOutputStream()
            var messageOpcode = 0
            while (true) {
                val b0 = input.readUnsignedByte()
                val b1 = input.readUnsignedByte()
                val opcode = b0 and 0x0F
                var length = (b1 and 0x7F).toLong()
                if (length == 126L) length = input.readUnsignedShort().toLong()
                else if (length == 127L) length = input.readLong()
                val mask = if (b1 and 0x80 != 0) ByteArray(4).also { input.readFully(it) } else null
                val data = ByteArray(length.toInt()).also { input.readFully(it) }
                if (mask != null) for (i in data.indices) data[i] = (data[i].toInt() xor mask[i % 4].toInt()).toByte()
                when (opcode) {
                    0x8 -> { sendFrame(0x8, data.take(2).toByteArray()); throw EOFException() }
                    0x9 -> sendFrame(0xA, data)
                    0xA -> Unit
                    else -> {
                        if (opcode != 0) messageOpcode = opcode
                        message.write(data)
                        if (b0 and 0x80 != 0) {
                            val bytes = message.toByteArray()
                            message = java.io.ByteArrayOutputStream()
                            if (messageOpcode == 0x1) onText(bytes.decodeToString()) else onBinary(bytes)
                        }
                    }
                }
            }
        }

        @Synchronized
        fun sendFrame(opcode: Int, data: ByteArray) {
            val header = java.io.ByteArrayOutputStream()
            header.write(0x80 or opcode)
            when {
                data.size < 126 -> header.write(data.size)
                data.size < 65536 -> { header.write(126); header.write(data.size shr 8); header.write(data.size and 0xFF) }
                else -> { header.write(127); for (shift in 56 downTo 0 step 8) header.write(((data.size.toLong() shr shift) and 0xFF).toInt()) }
            }
            output.write(header.toByteArray())
            output.write(data)
            output.flush()
        }

        fun send(message: Message) {
            val json: JsonElement = if (arrayFormat) {
                buildJsonArray {
                    add(JsonPrimitive(message.joinRef)); add(JsonPrimitive(message.ref))
                    add(JsonPrimitive(message.topic)); add(JsonPrimitive(message.event)); add(message.payload)
                }
            } else {
                buildJsonObject {
                    put("topic", message.topic); put("event", message.event); put("payload", message.payload)
                    put("ref", message.ref); put("join_ref", message.joinRef)
                }
            }
            if (log) println("realtime relay -> $json")
            sendFrame(0x1, json.toString().toByteArray())
        }

        private fun reply(to: Message, response: JsonElement = JsonObject(emptyMap())) = send(
            Message(to.joinRef, to.ref, to.topic, "phx_reply", buildJsonObject { put("status", "ok"); put("response", response) })
        )

        private fun onText(text: String) {
            if (log) println("realtime relay <- $text")
            val json = Json.parseToJsonElement(text)
            val message = if (json is JsonArray) {
                arrayFormat = true
                Message(json[0].string(), json[1].string(), json[2].string().orEmpty(), json[3].string().orEmpty(), json[4])
            } else {
                arrayFormat = false
                val obj = json.jsonObject
                Message(obj["join_ref"]?.string(), obj["ref"]?.string(), obj["topic"]?.string().orEmpty(), obj["event"]?.string().orEmpty(), obj["payload"] ?: JsonNull)
            }
            when (message.event) {
                "heartbeat" -> reply(message)
                "phx_join" -> {
                    val broadcastConfig = (message.payload as? JsonObject)?.get("config")?.jsonObject?.get("broadcast") as? JsonObject
                    val members = topics.getOrPut(message.topic) { CopyOnWriteArraySet() }
                    members.removeIf { it.connection === this }
                    members += Member(
                        connection = this,
                        joinRef = message.joinRef ?: message.ref,
                        self = broadcastConfig?.get("self")?.jsonPrimitive?.booleanOrNull == true,
                        ack = broadcastConfig?.get("ack")?.jsonPrimitive?.booleanOrNull == true,
                    )
                    reply(message, buildJsonObject { put("postgres_changes", JsonArray(emptyList())) })
                }
                "phx_leave" -> {
                    topics[message.topic]?.removeIf { it.connection === this }
                    reply(message)
                }
                "broadcast" -> {
                    val body = message.payload as? JsonObject
                    val event = body?.get("event")?.string().orEmpty()
                    deliver(message.topic, event, body?.get("payload").toString().toByteArray(), from = this)
                    val sender = topics[message.topic].orEmpty().firstOrNull { it.connection === this }
                    if (sender?.ack == true && message.ref != null) reply(message)
                }
                // Presence, access tokens and anything else: accepted and not passed on.
                else -> if (message.ref != null) reply(message)
            }
        }

        /**
         * A broadcast push of protocol 2.0.0: kind 3, the lengths of join ref, ref, topic, event and
         * metadata, the payload encoding (0 binary, 1 JSON), then those fields and the payload.
         */
        private fun onBinary(bytes: ByteArray) {
            if (log) println("realtime relay <- binary ${bytes.size} bytes")
            if (bytes.size < 7 || bytes[0].toInt() != 3) return
            val lengths = (1..5).map { bytes[it].toInt() and 0xFF }
            var offset = 7
            val fields = lengths.map { length -> bytes.copyOfRange(offset, offset + length).decodeToString().also { offset += length } }
            val (joinRef, ref, topic, event) = fields
            deliver(topic, event, bytes.copyOfRange(offset, bytes.size), from = this, json = bytes[6].toInt() == 1)
            val sender = topics[topic].orEmpty().firstOrNull { it.connection === this }
            if (sender?.ack == true && ref.isNotEmpty()) reply(Message(joinRef, ref, topic, event, JsonNull))
        }
    }

    /**
     * Passes a broadcast to the members of [topic] other than its sender (and to the sender too when it
     * joined with `self`): to a 2.0.0 client as a binary broadcast (kind 4, the lengths of topic, event
     * and metadata, the encoding, then those fields and the payload), to a 1.0.0 client as JSON text.
     */
    fun deliver(topic: String, event: String, payload: ByteArray, from: Any?, json: Boolean = true) {
        topics[topic].orEmpty().filter { it.connection !== from || it.self }.forEach { member ->
            runCatching {
                if (member.connection.arrayFormat) {
                    val topicBytes = topic.toByteArray()
                    val eventBytes = event.toByteArray()
                    val frame = byteArrayOf(4, topicBytes.size.toByte(), eventBytes.size.toByte(), 0, if (json) 1 else 0) + topicBytes + eventBytes + payload
                    member.connection.sendFrame(0x2, frame)
                } else if (json) {
                    val body = buildJsonObject {
                        put("type", "broadcast"); put("event", event); put("payload", Json.parseToJsonElement(payload.decodeToString()))
                    }
                    member.connection.send(Message(member.joinRef, null, topic, "broadcast", body))
                }
            }
        }
    }

    private fun JsonElement.string(): String? = (this as? JsonPrimitive)?.contentOrNull
}
