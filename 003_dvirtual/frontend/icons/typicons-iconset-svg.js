// Blank placeholder of the "typicons" icon set: it registers the set, and draws a plain shape for the icons
// that the bars' buttons name.
import '@polymer/iron-iconset-svg/iron-iconset-svg.js';

const template = document.createElement('template');
template.innerHTML = `<iron-iconset-svg name="typicons" size="24"><svg><defs>
<g id="th-large-outline"><path d="M3 3h8v8H3zM13 3h8v8h-8zM3 13h8v8H3zM13 13h8v8h-8z" fill="none" stroke="currentColor" stroke-width="2"/></g>
<g id="camera-outline"><path d="M3 7h4l2-3h6l2 3h4v13H3z" fill="none" stroke="currentColor" stroke-width="2"/><circle cx="12" cy="13" r="4" fill="none" stroke="currentColor" stroke-width="2"/></g>
<g id="upload-outline"><path d="M12 16V4M7 9l5-5 5 5M4 20h16" fill="none" stroke="currentColor" stroke-width="2"/></g>
<g id="download-outline"><path d="M12 4v12M7 11l5 5 5-5M4 20h16" fill="none" stroke="currentColor" stroke-width="2"/></g>
<g id="arrow-maximise"><path d="M4 10V4h6M20 10V4h-6M4 14v6h6M20 14v6h-6" fill="none" stroke="currentColor" stroke-width="2"/></g>
<g id="arrow-minimise"><path d="M4 9h5V4M20 9h-5V4M4 15h5v5M20 15h-5v5" fill="none" stroke="currentColor" stroke-width="2"/></g>
</defs></svg></iron-iconset-svg>`;
document.head.appendChild(template.content);
