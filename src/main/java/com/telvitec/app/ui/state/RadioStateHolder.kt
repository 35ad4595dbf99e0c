/*
 * Keeps app-wide radio state in one process-wide singleton: each kind of data sits in a private
 * MutableStateFlow that only its publish method overwrites, while callers observe a read-only
 * StateFlow view. Publishing replaces the whole value, so lists are swapped rather than merged.
 * Player loading, playing and connection flows are passed straight through from
 * RadioPlayerManager, and toggle keeps the last requested stream URL alongside the player call.
 */
package com.telvitec.app.ui.state

import com.telvitec.app.domain.model.DjRelease
import com.telvitec.app.domain.model.EventItem
import com.telvitec.app.domain.model.NowPlaying
import com.telvitec.app.domain.model.PremiumDj
import com.telvitec.app.domain.model.RadioBanner
import com.telvitec.app.domain.model.RadioFeedback
import com.telvitec.app.domain.model.RadioProgram
import com.telvitec.app.domain.model.RadioSettings
import com.telvitec.app.media.RadioPlayerManager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object RadioStateHolder {

    // Settings
    private val _settings = MutableStateFlow(RadioSettings())
    /**
     * Read-only view: collectors see each later publishSettings value, and as a StateFlow it does
     * not re-emit a value equal to the current one.
     */
    val settings: StateFlow<RadioSettings> = _settings.asStateFlow()
    fun publishSettings(s: RadioSettings) {
        _settings.value = s
    }

    // Now playing
    private val _nowPlaying = MutableStateFlow(NowPlaying())
    val nowPlaying: StateFlow<NowPlaying> = _nowPlaying.asStateFlow()
    fun publishNow(n: NowPlaying) {
        _nowPlaying.value = n
    }

    // Programs
    private val _programs = MutableStateFlow<List<RadioProgram>>(emptyList())
    val programs: StateFlow<List<RadioProgram>> = _programs.asStateFlow()
    fun publishPrograms(p: List<RadioProgram>) {
        _programs.value = p
    }

    private val _banners = MutableStateFlow<List<RadioBanner>>(emptyList())
    val banners: StateFlow<List<RadioBanner>> = _banners.asStateFlow()
    fun publishBanners(b: List<RadioBanner>) {
        _banners.value = b
    }

    // Items
    private val _premiumDjs = MutableStateFlow<List<PremiumDj>>(emptyList())
    val premiumDjs: StateFlow<List<PremiumDj>> = _premiumDjs.asStateFlow()
    fun publishPremiumDjs(djs: List<PremiumDj>) {
        _premiumDjs.value = djs
    }

    private val _exploreDjs = MutableStateFlow<List<PremiumDj>>(emptyList())
    val exploreDjs: StateFlow<List<PremiumDj>> = _exploreDjs.asStateFlow()
    fun publishExploreDjs(djs: List<PremiumDj>) {
        _exploreDjs.value = djs
    }

    private val _releases = MutableStateFlow<List<DjRelease>>(emptyList())
    val releases: StateFlow<List<DjRelease>> = _releases.asStateFlow()
    fun publishReleases(r: List<DjRelease>) {
        _releases.value = r
    }

    private val _events = MutableStateFlow<List<EventItem>>(emptyList())
    val events: StateFlow<List<EventItem>> = _events.asStateFlow()
    fun publishEvents(e: List<EventItem>) {
        _events.value = e
    }

    private val _feedback = MutableStateFlow<List<RadioFeedback>>(emptyList())
    val feedback: StateFlow<List<RadioFeedback>> = _feedback.asStateFlow()
    fun publishFeedback(f: List<RadioFeedback>) {
        _feedback.value = f
    }

    // Player state
    val isLoading: StateFlow<Boolean> = RadioPlayerManager.isLoading
    /**
     * These are the player's own flows exposed under this object, so no publish method here can
     * change them.
     */
    val isPlaying: StateFlow<Boolean> = RadioPlayerManager.isPlaying
    val connectionState: StateFlow<RadioPlayerManager.ConnectionState> = RadioPlayerManager.connectionState

    // Liked program ids
    private val _liked = MutableStateFlow<Set<String>>(emptySet())
    val liked: StateFlow<Set<String>> = _liked.asStateFlow()
    /**
     * Adds to the set rather than replacing it; marking an id already present yields an equal set,
     * so collectors see no new value, e.g. {"a"} plus "b" gives {"a","b"}, while {"a"} plus "a"
     * stays {"a"}.
     */
    fun markLiked(pid: String) {
        _liked.value = _liked.value + pid
    }

    /**
     * Updated by toggle before the player is called, so it holds the last URL requested even if
     * that call then throws.
     */
    var currentStreamUrl: String = "http://203.0.113.15:8000/stream"

    fun toggle(url: String) {
        currentStreamUrl = url
        RadioPlayerManager.toggle(url)
    }
}
