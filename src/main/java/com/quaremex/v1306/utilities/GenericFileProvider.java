/*
 * Extends FileProvider unchanged, so it keeps all inherited behavior under this name.
 */
package com.quaremex.v1306.utilities;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
