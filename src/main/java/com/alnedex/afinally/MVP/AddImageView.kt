/*
 * Declares a member-less interface that classes can implement as a type.
 */
package com.alnedex.afinally.MVP

interface AddImageView
