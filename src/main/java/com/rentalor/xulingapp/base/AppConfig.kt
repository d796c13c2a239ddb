package com.rentalor.xulingapp.base

object AppConfig {
    // The H5 app's address: a placeholder on this machine until the real site is set here.
    const val url = "http://localhost/"
    const val noticeUrl = "http://localhost/notice.html"
}
