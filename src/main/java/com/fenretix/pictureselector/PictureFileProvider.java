package com.fenretix.pictureselector;

import support.compat.BaseFileProvider;

/**
 * Adds nothing to BaseFileProvider. It only gives this module a provider class of its own.
 */
public class PictureFileProvider extends BaseFileProvider {
}
