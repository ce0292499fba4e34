#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;

void main() {
    // tinted blue-green, as seen under water
    gl_FragColor = v_color * texture2D(u_texture, v_texCoords) * vec4(0.6, 0.8, 1.0, 1.0);
}
