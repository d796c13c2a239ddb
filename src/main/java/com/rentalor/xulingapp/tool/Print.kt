/*
 * Sends any string to the Logger library at debug level.
 */
package com.rentalor.xulingapp.tool

import com.orhanobut.logger.Logger

fun String.print() = Logger.d(this)
