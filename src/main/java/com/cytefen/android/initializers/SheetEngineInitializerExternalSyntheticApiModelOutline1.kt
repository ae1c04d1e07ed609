package com.cytefen.android.initializers
