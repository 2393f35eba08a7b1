// Blank placeholder of the "entypo" icon set: it registers the set, whose icons are not drawn.
import '@polymer/iron-iconset-svg/iron-iconset-svg.js';

const template = document.createElement('template');
template.innerHTML = `<iron-iconset-svg name="entypo" size="24"><svg><defs>
</defs></svg></iron-iconset-svg>`;
document.head.appendChild(template.content);
