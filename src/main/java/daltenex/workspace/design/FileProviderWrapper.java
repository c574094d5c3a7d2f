/*
 * Subclasses the support FileProvider without changing any of its behavior.
 */
package daltenex.workspace.design;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
