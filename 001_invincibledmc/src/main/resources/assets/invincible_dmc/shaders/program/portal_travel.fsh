#version 150

uniform sampler2D DiffuseSampler;
uniform float Strength;
uniform float Pulse;
// destination opening progress 0..1, -1 in every other phase
uniform float Opening;
uniform float TravelTime;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 d = texCoord - 0.5;
    float r = length(d);
    // A ripple running out from the centre bends the scene, harder with the seal pulse.
    float wave = sin(r * 40.0 - TravelTime * 8.0) * (0.004 + 0.01 * Pulse) * Strength;
    vec4 color = texture(DiffuseSampler, texCoord + (r > 0.0 ? d / r : vec2(0.0)) * wave);
    // While the destination opens, a violet ring sweeps outward.
    float ring = Opening < 0.0 ? 0.0 : (1.0 - smoothstep(0.0, 0.05, abs(r - Opening * 0.75))) * (1.0 - Opening);
    fragColor = vec4(mix(color.rgb, vec3(0.6, 0.4, 1.0), ring * Strength), 1.0);
}
