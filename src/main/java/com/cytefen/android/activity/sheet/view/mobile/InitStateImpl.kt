package com.cytefen.android.activity.sheet.view.mobile

/**
 * The initial state of Mobile GridView.
 * Its only successor is [ViewState].
 */
class InitStateImpl : StateImpl(), State {
	/**
	 * The only transition, made once to enter viewing.
	 */
	override fun start(): StateImpl = ViewStateImpl()
}
