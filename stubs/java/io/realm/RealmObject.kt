// Replacement for Realm: the base class of the objects kept in the store (see Realm.kt).
// Subclasses are open classes whose var fields are stored.
package io.realm

abstract class RealmObject
