/*
 * Empty subclass of Glide's AppGlideModule that adds no options or registrations.
 */
package com.tormetra.app.ui.base;

import com.bumptech.glide.module.AppGlideModule;

public final class LeduGlideModule extends AppGlideModule {
}
