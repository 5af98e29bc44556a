/*
 * Download mission that also carries a cache description, poster image URL and selection flag,
 * built either from a URL or by copying an existing Mission.
 */
package com.tormetra.app.ui.channel

import zlc.season.rxdownload3.core.Mission

class CacheMission : Mission {
    constructor(
        url: String,
        cacheDesc: String,
        img: String,
        isChecked: Boolean
    ) : super(url) {
        this.cacheDesc = cacheDesc
        this.img = img
        this.isSelected = isChecked
    }

    constructor(mission: Mission, cacheDesc: String, img: String,isChecked:Boolean) : super(mission) {
        this.cacheDesc = cacheDesc
        this.img = img
        this.isSelected=isChecked
    }

    /**
     * This constructor leaves cacheDesc at its empty default.
     */
    constructor(mission: Mission,  img: String,isChecked:Boolean) : super(mission) {
        this.img = img
        this.isSelected=isChecked
    }

    var cacheDesc: String = ""
    var img: String = ""
    var isSelected:Boolean=false
}
