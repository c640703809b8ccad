# Writes the list of first-commit files still left out of the build (build/excluded.txt) into pom.xml's compiler excludes.
import re
ex = [l.strip() for l in open('build/excluded.txt') if l.strip()]
p = open('pom.xml', encoding='utf-8').read()
body = ''.join('            <exclude>%s</exclude>\n' % e for e in ex)
p = re.sub(r'(<!--EXCLUDES-->\n)(.*?)(          </excludes>)', lambda m: m.group(1) + body + m.group(3), p, flags=re.S)
open('pom.xml', 'w', encoding='utf-8').write(p)
