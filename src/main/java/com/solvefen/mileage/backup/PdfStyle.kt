package com.solvefen.mileage.backup

/** Visual style a [PdfLine] should be rendered with. */
enum class PdfStyle { TITLE, HEADING, BODY, SMALL }
