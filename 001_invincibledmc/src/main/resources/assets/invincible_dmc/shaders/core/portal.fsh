#version 150

// EnergyPass: 0 the dark inside, 1 the energy swirl, 4 the rim band (v 0 back edge, 1 front edge).
uniform float EnergyPass;
// time in seconds, open amount, opening progress, closing progress
uniform vec4 PortalParams;
uniform float PortalSeed;
// progress of the first (level) and second (upright) cut
uniform vec2 CutProgress;
// where the camera sits across the card, for the parallax of the inside
uniform vec2 PortalView;

in vec2 texCoord0;

out vec4 fragColor;

void main() {
    float open = PortalParams.y;
    if (EnergyPass > 3.5) {
        fragColor = vec4(0.75, 0.6, 1.0, 0.9 * open);
        return;
    }
    vec2 p = texCoord0;
    float inside = 1.0 - smoothstep(open * 0.9, open, length(p));
    if (EnergyPass < 0.5) {
        vec2 q = floor((p + PortalView * 0.15) * 40.0);
        float star = step(0.995, fract(sin(dot(q, vec2(12.9898, 78.233)) + PortalSeed) * 43758.5453));
        fragColor = vec4(vec3(0.02, 0.0, 0.05) + star, inside);
    } else {
        float cut = step(abs(p.y), 0.02) * step(p.x + 1.0, 2.0 * CutProgress.x)
                + step(abs(p.x), 0.02) * step(p.y + 1.0, 2.0 * CutProgress.y);
        float swirl = 0.5 + 0.5 * sin(atan(p.y, p.x) * 6.0 + PortalParams.x * 3.0 + PortalSeed);
        float edge = inside * smoothstep(open * 0.5, open, length(p));
        fragColor = vec4(0.5, 0.3, 1.0, max(edge * swirl, cut) * (1.0 - PortalParams.w));
    }
    if (fragColor.a <= 0.0) {
        discard;
    }
}
