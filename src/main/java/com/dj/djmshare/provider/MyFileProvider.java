/*
 * An empty FileProvider subclass; file sharing is handled entirely by androidx FileProvider.
 */
package com.dj.djmshare.provider;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
