/* Stand-in for the game's native library, libgame.so, which the Cocos2d-x engine builds from the
 * game's C++ sources and which is not held here. It exports nothing: it only lets Bomboozle's
 * System.loadLibrary("game") succeed. */
