#version 150

in vec3 RawPosition;
in vec2 UV0;
in vec3 RawNormal;

uniform sampler2D Sampler1;
uniform sampler2D Sampler2;
uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform mat4 JointMat;
uniform mat4 ModelMat;
uniform vec4 Color;
uniform ivec2 UV1;
uniform ivec2 UV2;

out vec4 vertexColor;
out vec4 overlayColor;
out vec4 lightMapColor;
out vec2 texCoord0;

void main() {
    gl_Position = ProjMat * ModelViewMat * ModelMat * JointMat * vec4(RawPosition, 1.0);
    vertexColor = Color;
    overlayColor = texelFetch(Sampler1, UV1, 0);
    lightMapColor = texelFetch(Sampler2, UV2 / 16, 0);
    texCoord0 = UV0;
}
