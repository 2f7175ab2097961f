/*
 * Holds up to six optional numeric ids that identify shared content, and converts them to and from
 * a link. The companion get reads the ids from a Uri path by keyword. share builds a link from the
 * ids that are set, in a fixed order, and passes it to the system chooser. Builder assembles an
 * instance one field at a time. Instances are Serializable so they can travel as intent extras.
 */
package com.synelin.proximity.share

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.synelin.proximity.R

import java.io.Serializable

/**
 * A model that represents a share content
 */
class Share(
        var eventId: Long?,
        var stationId: Long?,
        var exhbitorId: Long?,
        var programId: Long?,
        var sessionId: Long?,
        var freeId: Long?
) : Serializable {

    /**
     * freeId is not part of this text.
     */
    override fun toString(): String {
        return "eventId: $eventId, stationId: $stationId, exhibitorId: $exhbitorId, programId: $programId, sessionId: $sessionId"
    }

    companion object {

        /**
         * A method that formats [Uri] to [Share]
         */
        fun get(uri: Uri): Share {
            // indexOf matches only the first occurrence of each keyword, so the keywords may
            // appear in any order; each id is the segment right after its keyword. Example: the
            // path events/12/stations/7/en gives eventId 12 and stationId 7, and every other id
            // stays null.
            val pathSegments = uri.pathSegments
            var eventId: Long? = null
            var stationId: Long? = null
            var exhibitorId: Long? = null
            var programId: Long? = null
            var sessionId: Long? = null
            var freeId: Long? = null

            // get event id
            val eventsIndex = pathSegments.indexOf("events")
            if (eventsIndex != -1) {
                // If the keyword is the last segment, there is nothing after it, so the id stays
                // null instead of indexing past the end.
                if (pathSegments.size > eventsIndex.plus(1)) {
                    // toLong throws NumberFormatException when the segment is not a whole number,
                    // and get does not catch it.
                    eventId = pathSegments[eventsIndex.plus(1)].toLong()
                }
            }

            // get station id
            val stationsIndex = pathSegments.indexOf("stations")
            if (stationsIndex != -1) {
                if (pathSegments.size > stationsIndex.plus(1)) {
                    stationId = pathSegments[stationsIndex.plus(1)].toLong()
                }
            }

            // get exhibitor id
            val exhibitorsIndex = pathSegments.indexOf("exhibitors")
            if (exhibitorsIndex != -1) {
                if (pathSegments.size > exhibitorsIndex.plus(1)) {
                    exhibitorId = pathSegments[exhibitorsIndex.plus(1)].toLong()
                }
            }

            // get program id
            val programsIndex = pathSegments.indexOf("programs")
            if (programsIndex != -1) {
                if (pathSegments.size > programsIndex.plus(1)) {
                    programId = pathSegments[programsIndex.plus(1)].toLong()
                }
            }

            // get session id
            val sessionIndex = pathSegments.indexOf("session")
            // The keyword is singular here, matching what buildUrl writes.
            if (sessionIndex != -1) {
                if (pathSegments.size > sessionIndex.plus(1)) {
                    sessionId = pathSegments[sessionIndex.plus(1)].toLong()
                }
            }

            val freeIndex = pathSegments.indexOf("free")
            if (freeIndex != -1) {
                if (pathSegments.size > freeIndex.plus(1)) {
                    freeId = pathSegments[freeIndex.plus(1)].toLong()
                }
            }

            return Share(eventId, stationId, exhibitorId, programId, sessionId, freeId)
        }
    }

    fun share(context: Context) {
        // buildUrl as shown never returns null, so the branch below always runs.
        val link = buildUrl(context)

        if (link != null) {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share))
                shareIntent.putExtra(Intent.EXTRA_TEXT, link)
                // The link also serves as the chooser title; any exception is swallowed, so a
                // failed share gives the user no feedback.
                context.startActivity(Intent.createChooser(shareIntent, link))
            } catch (ex: Exception) {
                // Could not share.
            }
        }
    }

    private fun buildUrl(context: Context): String? {
        val url = StringBuilder("${context.getString(R.string.share_scheme_to_generate)}://${context.getString(R.string.share_host_to_generate)}/")

        if (eventId != null) {
            url.append("events/$eventId/")
        }

        if (stationId != null) {
            url.append("stations/$stationId/")
        }

        if (exhbitorId != null) {
            url.append("exhibitors/$exhbitorId/")
        }

        if (programId != null) {
            url.append("programs/$programId/")
        }

        if (sessionId != null) {
            url.append("session/$sessionId/")
        }

        if (freeId != null) {
            url.append("free/$freeId/")
        }

        url.append(context.getString(R.string.lang))

        return url.toString()
    }


    //region Builder Object

    data class Builder(
            var eventId: Long? = null,
            var stationId: Long? = null,
            var exhbitorId: Long? = null,
            var programId: Long? = null,
            var sessionId: Long? = null,
            var freeId: Long? = null
    ) {
        /**
         * Each setter returns the same Builder through apply so calls can be chained; passing null
         * clears the field.
         */
        fun eventId(eventId: Long?) = apply { this.eventId = eventId }
        fun stationId(stationId: Long?) = apply { this.stationId = stationId }
        fun exhbitorId(exhbitorId: Long?) = apply { this.exhbitorId = exhbitorId }
        fun programId(programId: Long?) = apply { this.programId = programId }
        fun sessionId(sessionId: Long?) = apply { this.sessionId = sessionId }
        fun freeId(freeId: Long?) = apply { this.freeId = freeId }
        /**
         * Copies the current values into a new Share; later setter calls do not affect it.
         */
        fun build() = Share(eventId, stationId, exhbitorId, programId, sessionId, freeId)
    }

    //endregion
}
