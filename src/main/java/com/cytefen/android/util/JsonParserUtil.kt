/*
 * Parses a JSON stream incrementally. Bytes are read into a CircularByteBuffer in chunks of half
 * its 32 KiB capacity. Each chunk is passed to JsonParser.consume through JsonBufferProcessor.
 * After the stream ends, parser.finish builds the StructuredObject. Parsing errors raised while
 * consuming are stored and rethrown after each chunk. Time spent processing and finishing is
 * logged in nanoseconds.
 */
package com.cytefen.android.util

import com.cytefen.android.logger.Logger
import com.cytefen.smsheet.JsonParser
import com.cytefen.smsheet.StructuredObject
import java.io.InputStream

class JsonParserUtil {
    companion object {

        /**
         * Parse JSON from the given [InputStream] into a [StructuredObject].
         */
        fun parseJson(stream: InputStream): StructuredObject {
            val inputBuffer = CircularByteBuffer(1024 * 32)

            val readBuffer = inputBuffer.capacity / 2

            // use closes the parser whether finish returns or any step throws.
            JsonParser().use { parser ->

                val processor = JsonBufferProcessor(parser)

                var position = 0
                // A result of -1 ends the loop; any other value is the byte count of the new
                // chunk.
                var pushResult = inputBuffer.pushBack(stream, readBuffer)

                var parsingTime = 0.0
                while (pushResult != -1) {
                    // position counts all bytes pushed; subtracting poppedCount gives the chunk's
                    // start among bytes still held.
                    val processStart = position - inputBuffer.poppedCount.toInt()

                    val start = System.nanoTime()

                    inputBuffer.process(processStart, pushResult, processor)

                    val stop = System.nanoTime()

                    parsingTime += (stop - start).toDouble()

                    position += pushResult

                    // Stops before reading more input if this chunk hit a ParsingException.
                    processor.reportException()

                    pushResult = inputBuffer.pushBack(stream, readBuffer)
                }

                val start = System.nanoTime()
                try {
                    return parser.finish()
                } finally {
                    val stop = System.nanoTime()
                    parsingTime += (stop - start).toDouble()
                    Logger.d("Json parsing time %fns", parsingTime)
                }
            }
        }

        private class JsonBufferProcessor(private val _parser: JsonParser) : CircularByteBuffer.Processor {

            private var exception: JsonParser.ParsingException? = null

            override fun process(data: ByteArray, off: Int, len: Int) {
                try {
                    _parser.consume(data, off, len)
                } catch (ex: JsonParser.ParsingException) {
                    exception = ex
                }
            }

            fun reportException() {
                if (exception != null) {
                    throw exception!!
                }
            }
        }
    }
}
