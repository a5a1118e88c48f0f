#version 150

uniform sampler2D DiffuseSampler;
uniform sampler2D SubjectSampler;
uniform sampler2D SubjectDepth;
uniform sampler2D SceneDepth;
uniform float Reveal;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 scene = texture(DiffuseSampler, texCoord);
    vec4 subject = texture(SubjectSampler, texCoord);
    // The isolated portal and player show through wherever the scene is nearer than they are.
    float hidden = step(texture(SceneDepth, texCoord).r, texture(SubjectDepth, texCoord).r - 0.00001);
    fragColor = vec4(mix(scene.rgb, subject.rgb, subject.a * hidden * Reveal), 1.0);
}
