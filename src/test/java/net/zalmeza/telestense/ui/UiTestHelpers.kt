package net.zalmeza.telestense.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import net.zalmeza.telestense.host.Host

import org.robolectric.shadows.ShadowDialog

/** The item view at [position], once the list has laid it out. */
fun RecyclerView.item(position: Int): View {
    Host.waitFor("item $position", advance = true) { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** A button of the dialog shown last. */
fun dialogButton(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)
