/*
 * Contract for screens that reload their data and switch between list and grid display.
 */
package com.tormetra.app.ui.base

interface ILocalBase {

    enum class UISTYLE {
        LIST, GRID
    }


    fun refreshData()

    fun changeStyle(style: UISTYLE)

}
