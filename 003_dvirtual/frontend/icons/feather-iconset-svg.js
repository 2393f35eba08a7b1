// Blank placeholder of the "feather" icon set: it registers the set, whose icons are not drawn.
import '@polymer/iron-iconset-svg/iron-iconset-svg.js';

const template = document.createElement('template');
template.innerHTML = `<iron-iconset-svg name="feather" size="24"><svg><defs>
</defs></svg></iron-iconset-svg>`;
document.head.appendChild(template.content);
