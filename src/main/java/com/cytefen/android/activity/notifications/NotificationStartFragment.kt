/*
 * Shows a fixed layout with no state or logic of its own.
 */
package com.cytefen.android.activity.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.cytefen.android.databinding.FragmentNotificationStartBinding

class NotificationStartFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false leaves the root detached, since the fragment manager attaches the returned
        // view to the container itself.
        return FragmentNotificationStartBinding.inflate(inflater, container, false).root
    }
}
