/*
 * Imageselection variant whose frame list comes from drawables dp_1, dp_2 onward.
 */
package com.dalladex.NewYearFrames;

/** Imageselection with the DP frames. */
public class DpActivity extends Imageselection
{
    @Override
    protected String framePrefix()
    {
        return "dp_";
    }
}
