package com.cytefen.mobileshared.sheetengine.data

/** Application specific context data tied to the local user. */
public interface UserData
