/*
 * A FileProvider subclass with no added members; all behaviour comes from androidx FileProvider.
 */
package com.dj.djmshare.provider;

import androidx.core.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
