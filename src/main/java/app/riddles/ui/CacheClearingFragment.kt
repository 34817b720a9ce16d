package app.riddles.ui

import d.t.f_2

class CacheClearingFragment : f_2() {

    /**
     * Only delegates to super; f_2 holds the behavior.
     */
    override fun z() {
        super.z()
    }

}
