#version 150

// time, event amount, opening progress, closing progress
uniform vec4 PortalParams;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    // Every fifth spark has its u shifted by 4: a hotter, white one.
    bool hot = texCoord0.x > 2.0;
    vec2 p = vec2(hot ? texCoord0.x - 4.0 : texCoord0.x, texCoord0.y);
    float alpha = (1.0 - smoothstep(0.2, 1.0, length(p))) * PortalParams.y;
    if (alpha <= 0.0) {
        discard;
    }
    fragColor = vec4(hot ? vec3(1.0) : vec3(0.7, 0.5, 1.0), alpha);
}
