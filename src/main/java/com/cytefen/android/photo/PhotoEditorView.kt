package com.cytefen.android.photo

// Rounds the input angle to the closest axis angle (0, 90, 180, 270).
internal fun roundAngleToClosestAxis(inputAngle: Int) = ((inputAngle % 360 + 405)
        .div(90))
        .times(90)
        .rem(360)
