package com.cytefen.mobileshared.sheetengine.editor

/*
 * When changes are performed by the user, ChangeLists are built by the editor. The below class describes something that is modified.
 */
 open class Change
