// Stand-in for a class of ByteDance's downloader library (shipped inside its ad SDK, not served),
// under the obfuscated name the com/ss files use; they only name the type.
package com.ss.android.socialbase.downloader.c;

public interface q {
}
