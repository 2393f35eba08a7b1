#!/usr/bin/env bash
# Fetches the third-party browser libraries that DVirtual loads from the npm registry (npm pack: the package's
# files alone, no dependencies, no install scripts) to the paths that its page.addJavaScript calls (served from
# src/main/webapp/frontend/src) and @CssImport annotations (bundled from frontend/src) name; jQuery UI's images go
# to src/main/webapp/images, where the url()s of the bundled CSS point. They are not
# committed (.gitignore). Maven runs this in generate-resources; with every file present it does nothing.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
static=$here/src/main/webapp/frontend/src
bundled=$here/frontend/src/jquery
# package@version, file in the package, destination
files=(
  jquery@3.7.1 dist/jquery.min.js "$static/jquery/jquery.min.js"
  jquery.resizeend@1.1.1 lib/jquery.resizeend.js "$static/jquery/jquery-resizeEnd.js"
  jquery-fullscreen-plugin@1.1.5 jquery.fullscreen.js "$static/jquery/jquery.fullscreen.js"
  jquery-mousewheel@3.2.2 jquery.mousewheel.js "$static/jquery/jquery.mousewheel.js"
  jquery-ui-dist@1.13.3 jquery-ui.js "$static/jquery/jquery-ui.js"
  jquery-ui-dist@1.13.3 jquery-ui.css "$bundled/jquery-ui.css"
  jquery-ui-dist@1.13.3 jquery-ui.structure.css "$bundled/jquery-ui.structure.css"
  jquery-ui-dist@1.13.3 jquery-ui.theme.css "$bundled/jquery-ui.theme.css"
  jquery-ui-dist@1.13.3 images "$here/src/main/webapp/images"
  jspdf@1.5.3 dist/jspdf.min.js "$static/jspdf.min.js"
  tasktimer@3.0.0 lib/tasktimer.min.js "$static/tasktimer.min.js"
  lz4@0.6.5 build/lz4.min.js "$static/lz4.min.js"
)
missing=0
for ((i = 2; i < ${#files[@]}; i += 3)); do [ -e "${files[i]}" ] || missing=1; done
[ "$missing" = 0 ] && exit 0

tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
for ((i = 0; i < ${#files[@]}; i += 3)); do
  package=${files[i]} destination=${files[i + 2]}
  if [ ! -d "$tmp/$package" ]; then
    mkdir -p "$tmp/$package"
    tarball=$(cd "$tmp" && npm pack --silent "$package")
    tar xzf "$tmp/$tarball" -C "$tmp/$package"
  fi
  mkdir -p "$(dirname "$destination")"
  rm -rf "$destination"
  cp -r "$tmp/$package/package/${files[i + 1]}" "$destination"
done
echo "frontend-libs: fetched $(( ${#files[@]} / 3 )) files from the npm registry"
