/*
 * Wraps an Android CountDownTimer whose only output is a state flow: start and cancel reset it to
 * 0, onFinish sets it to 2, and the isRunning flag guards against repeat calls.
 */
package com.cytefen.android.activity.workapp.portfolio

import android.os.CountDownTimer
import kotlinx.coroutines.flow.MutableStateFlow

class CountDownTimerForText(millisInFuture: Long, countDownInterval: Long, private var isRunning: Boolean = false) :
    CountDownTimer(millisInFuture, countDownInterval) {
    val countDownOver: MutableStateFlow<Int> = MutableStateFlow(0)

    fun startCountDownTimer() {
        // Repeat calls while the timer is running are ignored, so an active countdown is not
        // restarted from its full duration.
        if (!isRunning) {
            countDownOver.value = 0
            start()
            isRunning = true
        }
    }

    fun cancelCountDownTimer() {
        if (isRunning) {
            countDownOver.value = 0
            cancel()
            isRunning = false
        }
    }

    // 2 signals that the countdown has finished
    override fun onFinish() {
        countDownOver.value = 2
        isRunning = false
    }

    override fun onTick(millisUntilFinished: Long) {
    }
}
