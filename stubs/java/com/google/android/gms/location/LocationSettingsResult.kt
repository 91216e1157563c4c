// Stand-in for the com.google.android.gms location services: the answer of a settings check.
package com.google.android.gms.location

import com.google.android.gms.common.api.Status

class LocationSettingsResult(val status: Status, val locationSettingsStates: LocationSettingsStates?)

/** The state of the location settings; nothing is read from it. */
class LocationSettingsStates
