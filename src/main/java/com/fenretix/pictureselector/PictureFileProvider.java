package com.fenretix.pictureselector;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider. It only gives this module a provider class of its own.
 */
public class PictureFileProvider extends FileProvider {
}
