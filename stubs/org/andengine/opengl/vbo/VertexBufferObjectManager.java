// Stand-in for the 2D engine's VertexBufferObjectManager (not served by any registry): a plain token.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
