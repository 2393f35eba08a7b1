// Blank placeholder of the "jqueryui" icon set: it registers the set, and draws a plain shape for the icons
// that the bars' buttons name.
import '@polymer/iron-iconset-svg/iron-iconset-svg.js';

const template = document.createElement('template');
template.innerHTML = `<iron-iconset-svg name="jqueryui" size="24"><svg><defs>
<g id="ui-icon-closethick"><path d="M6 6l12 12M18 6L6 18" fill="none" stroke="currentColor" stroke-width="3"/></g>
<g id="ui-icon-windows"><path d="M3 8h12v12H3zM8 8V4h13v12h-6" fill="none" stroke="currentColor" stroke-width="2"/></g>
<g id="ui-icon-action"><path d="M4 6v14h14v-6M10 14L20 4M13 4h7v7" fill="none" stroke="currentColor" stroke-width="2"/></g>
</defs></svg></iron-iconset-svg>`;
document.head.appendChild(template.content);
