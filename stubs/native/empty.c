/* Stand-in for the native engine libraries (aria2, c++_shared, downengine) that Aria2DownloadEngine loads:
 * an empty shared library, built by the pom, so that System.loadLibrary succeeds. */
int stub_native_library_loaded = 1;
