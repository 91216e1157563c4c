// Stand-in for the com.google.android.gms services: names an API a GoogleApiClient is built with;
// O is the type of the options it takes.
package com.google.android.gms.common.api

class Api<O>(val name: String)
