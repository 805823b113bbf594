(: the X12 interchange as plain XML :)
declare function local:copy($e as element()) as element() {
  element {local-name($e)} {$e/text(), for $c in $e/* return local:copy($c)}
};
local:copy(/*)
