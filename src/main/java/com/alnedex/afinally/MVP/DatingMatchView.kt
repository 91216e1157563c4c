/*
 * Callbacks for DatingMatchPresenter: progress bar control, a non-empty match list, an error, or a
 * declined request.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.DatingMatchDetails

interface DatingMatchView {
    fun showDatingMatchProgressBar()
    fun hideDatingMatchProgressBar()
    fun onDatingMatchSuccess(matchdetails: ArrayList<DatingMatchDetails>)
    fun onDatingMatchError()
    fun onDatingMatchFail()
}
