// Grids with the id "grid-cell-theme": cells whose class name generator gives "active" stand out.
import { registerStyles, css } from '@vaadin/vaadin-themable-mixin/register-styles.js';

registerStyles('vaadin-grid', css`
  :host(#grid-cell-theme) [part~="cell"].active {
    color: var(--lumo-primary-text-color);
    font-weight: 600;
  }
`);
