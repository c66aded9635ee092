/*
 * The list rows that several screens share: a two-line row (item_trip: title and meta), a trip
 * row built on it with its status, and the empty state (view_empty_state) shown where a list has
 * no rows.
 */
package com.example.androidemptyproject.ui.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.Trip
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 通用列表行与空状态。
 */
object Rows {

    /** Adds a row with [title] over [meta] to [parent] and returns it. */
    fun twoLine(parent: ViewGroup, title: CharSequence, meta: CharSequence): View {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.item_trip, parent, false)
        row.findViewById<TextView>(R.id.title).text = title
        row.findViewById<TextView>(R.id.meta).text = meta
        parent.addView(row)
        return row
    }

    /** The status label of [trip]: ended once completed, else planned or draft. */
    @StringRes
    fun status(trip: Trip): Int = when {
        trip.completed -> R.string.trip_status_ended
        trip.status == "planned" -> R.string.trip_status_planned
        else -> R.string.trip_status_draft
    }

    /** A trip: its spot, then its date and status. */
    fun trip(parent: ViewGroup, trip: Trip): View {
        val res = parent.resources
        return twoLine(
            parent,
            trip.spotNameSnapshot.ifBlank { res.getString(R.string.spot_unnamed) },
            "${date(trip.dateMillis)} · ${res.getString(status(trip))}",
        )
    }

    fun empty(parent: ViewGroup, @StringRes title: Int, @StringRes message: Int) {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_empty_state, parent, false)
        view.findViewById<TextView>(R.id.empty_title).setText(title)
        view.findViewById<TextView>(R.id.empty_message).setText(message)
        parent.addView(view)
    }

    fun date(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))
}
