/*
 * Adds nothing: all behaviour comes unchanged from GoogleActivity.
 */
package com.dalritra.anenepichearts;

import com.dalritra.google.GoogleActivity;

public class EpicHeartsActivity extends GoogleActivity
{
}
